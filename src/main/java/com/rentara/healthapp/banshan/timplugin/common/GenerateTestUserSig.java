package com.rentara.healthapp.banshan.timplugin.common;

/**
 * The call service's settings: the application id and the user signature that entering a room
 * presents. Set them for the deployment; the signature is issued by the service's console.
 */
public class GenerateTestUserSig {
    public static int SDKAPPID = 0;
    public static String USER_SIG = "";
}
