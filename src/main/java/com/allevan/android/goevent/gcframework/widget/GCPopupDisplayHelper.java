/*
 * Keeps named popups inside one container and makes sure at most one is shown through togglePopup.
 * Popups are stored by id in a sorted map. The same id becomes the popup's content frame id, so a
 * fragment can later be attached to it.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.TreeMap;

public class GCPopupDisplayHelper {

    private ViewGroup container;
    private TreeMap<Integer, GCPopup> popups;

    public GCPopupDisplayHelper(ViewGroup popupContainer) {
        popups = new TreeMap<Integer, GCPopup>();

        if (popupContainer == null) {
            throw new IllegalArgumentException("popup container is null");
        }

        container = popupContainer;
    }

    /**
     * Duplicate ids throw. The id becomes the content frame id, which is what allows setFragment
     * to work on this popup.
     */
    public void addPopup(GCPopup popup, int id) {
        if (popups.containsKey(id)) {
            throw new RuntimeException("Trying to manage a popup with duplicate id");
        }

        popups.put(id, popup);
        container.addView(popup);
        popup.setVisibility(View.GONE);
        popup.setContentFrameId(id);
    }

    /**
     * An unknown id throws. A visible popup is hidden with animation; otherwise every other popup
     * is hidden at once, without animation, before this one opens at the arrow x.
     */
    public void togglePopup(int popupId, int xPositionOfTheArrow) {
        if (!popups.containsKey(popupId)) {
            throw new RuntimeException("Popup id not found");
        }

        GCPopup popup = popups.get(popupId);

        if (popup.isVisible()) {
            popup.hide(true);
        }
        else {
            hideVisiblePopup();
            popup.displayAnimated(xPositionOfTheArrow);
        }
    }

    /**
     * Hides every visible popup without animation and returns true if at least one was hidden.
     */
    public boolean hideVisiblePopup() {
        boolean hasAtLeastOnePopupHidden = false;
        for (GCPopup popup : popups.values()) {
            if (popup.isVisible()) {
                popup.hide(false);
                hasAtLeastOnePopupHidden = true;
            }
        }

        return hasAtLeastOnePopupHidden;
    }

    /**
     * An unknown id gives false instead of throwing.
     */
    public boolean isPopupVisible(int popupId) {
        GCPopup popup = popups.get(popupId);
        return (popup != null && popup.isVisible());
    }

    public GCPopup getPopup(int popupId) {
        return popups.get(popupId);
    }
}
