// Stand-in for the 91 platform SDK's NdLoginStatus: the kind of session signed in.
package com.nd.commplatform.entry;

public enum NdLoginStatus { NotLogin, AccountLogin, GuestLogin }
