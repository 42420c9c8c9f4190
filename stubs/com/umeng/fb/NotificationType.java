// Stand-in for Umeng feedback's NotificationType: how new replies are shown.
package com.umeng.fb;

public enum NotificationType { AlertDialog }
