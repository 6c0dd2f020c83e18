/* Stand-in for the ReActiveAndroid ORM (not served): the superclass of the annotated models. */
package com.reactiveandroid;

import com.reactiveandroid.internal.TableInfo;

public abstract class Model {

    public void save() {
        TableInfo.of(getClass()).save(this);
    }
}
