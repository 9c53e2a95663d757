package com.evlalix;

//Bones on a character to be attached to
class BoneItem {
    public String name;
    /**
     * Five int bone slots that stay 0 until assigned.
     */
    public int bone;
    public int bone2;
    public int bone3;
    public int bone4;
    public int bone5;
}
