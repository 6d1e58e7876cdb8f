/*
 * Three encoding choices: the source data, its transformed form, or none.
 */
package unnamed;

public enum EncodeMode {
    SOURCE,
    TRANSFORMED,
    NONE
}
