/*
 * Stand-in for Weex's container component (uni-app runtime): a component's parent on the page.
 */
package com.taobao.weex.ui.component;

public class WXVContainer {
}
