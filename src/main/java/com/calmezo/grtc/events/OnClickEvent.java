package com.calmezo.grtc.events;

/**
 * Carries an untyped payload, possibly null; receivers must check and cast what getObject()
 * returns.
 */
public class OnClickEvent {

    /**
     * The Object.
     */
    private Object object;

    /**
     * Instantiates a new On click event.
     *
     * @param object the object
     */
    public OnClickEvent(Object object) {
        this.object = object;
    }

    /**
     * Gets object.
     *
     * @return the object
     */
    public Object getObject() {
        return object;
    }
}
