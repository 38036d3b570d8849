package com.obladex.hcmv2.team.custom;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The item animator of the menu and list screens: rows fade in when added and out when removed,
 * and move into place when the list changes.
 */
public class CustomItemAnimator extends DefaultItemAnimator {
}
