// Stand-in for Umeng SNS's UMSNSException: a failed share.
package com.umeng.api.sns;

public class UMSNSException extends Exception {}
