package com.renladex.bike.model.response;

import com.renladex.bike.model.common.JumpKindData;

/**
 * One entry of the activity centre. Like an ad, kind and data say what opening it does; data also
 * holds its title and image.
 */
public class ActivityItem {

    public String kind;
    public JumpKindData data;
}
