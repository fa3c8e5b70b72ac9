/*
 * Stand-in for the glucose meter vendor's SDK (com.sinocare.multicriteriasdk, not served by any
 * registry), with the members the glucose plugin calls. See MulticriteriaSDKManager.
 */
package com.sinocare.multicriteriasdk.bean;

/** A glucose reading in mmol/L, or the meter's HI / Lo flag. */
public class SnDataEaka {
    public float glucose;
    public boolean HI;
    public boolean Lo;
}
