package unnamed;

import androidx.lifecycle.LiveData;

public class MutableValue<T> extends LiveData<T> {

    /**
     * Sets the value and dispatches it to active observers.
     * <p>
     * This method must be called from the main thread.
     *
     * @param value The new value
     */
    public void updateValue(T value) {
        setValue(value);
    }

}
