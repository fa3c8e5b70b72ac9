/*
 * Stand-in for the glucose meter vendor's SDK (com.sinocare.multicriteriasdk, not served by any
 * registry), with the members the glucose plugin calls. See MulticriteriaSDKManager.
 */
package com.sinocare.multicriteriasdk.auth;

import com.sinocare.multicriteriasdk.utils.AuthStatus;

public interface AuthStatusListener {
    void onAuthStatus(AuthStatus authStatus);
}
