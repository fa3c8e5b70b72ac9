/*
 * Stand-in for Weex's component data (uni-app runtime): what a page declares for a component.
 */
package com.taobao.weex.ui.action;

public class BasicComponentData {
}
