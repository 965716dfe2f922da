/*
 * Sets an activity's @InjectView fields by reflection, each to findViewById of its id, so inject
 * must run after the layout is set.
 */
package net.allelio.android.common.inject;

import android.app.Activity;

import java.lang.reflect.Field;

/**
 * Sets each @InjectView field of an activity to the view found under its id. Call inject() after
 * setContentView.
 */
public class Injector {

    private final Activity mActivity;

    private Injector(Activity activity) {
        mActivity = activity;
    }

    public static Injector get(Activity activity) {
        return new Injector(activity);
    }

    public void inject() {
        // getDeclaredFields sees private fields but only those of the activity's own class, not
        // its superclasses.
        for (Field field : mActivity.getClass().getDeclaredFields()) {
            InjectView annotation = field.getAnnotation(InjectView.class);
            if (annotation == null) {
                continue;
            }
            field.setAccessible(true);
            try {
                // An id absent from the layout sets the field to null.
                field.set(mActivity, mActivity.findViewById(annotation.value()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot inject " + field.getName(), e);
            }
        }
    }
}
