/*
 * Stand-in for the scale vendor's SDK (com.yolanda.health.qnblesdk, not served by any registry),
 * with the members the body-fat plugin calls. See QNBleApi.
 */
package com.yolanda.health.qnblesdk.out;

/** A broadcast-only scale; this stand-in finds none. */
public class QNBleBroadcastDevice {
}
