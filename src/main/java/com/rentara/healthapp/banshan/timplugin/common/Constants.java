package com.rentara.healthapp.banshan.timplugin.common;

public class Constants {
    /**
     * The room of the next outgoing call; -1 lets the caller draw a random room id.
     */
    public static int CUR_ROOMID = -1;
}
