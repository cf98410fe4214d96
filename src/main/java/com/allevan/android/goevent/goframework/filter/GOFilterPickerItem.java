/*
 * Contract for a pickable filter entry: numeric id, display text and colour.
 */
package com.allevan.android.goevent.goframework.filter;

import java.io.Serializable;

public interface GOFilterPickerItem extends Serializable {
    int getId();
    String getText();
    int getColor();
}
