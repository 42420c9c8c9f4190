// Stand-in for the UC game SDK's PaymentInfo: what the pay screen is asked to charge.
package cn.uc.gamesdk.info;

public class PaymentInfo {
	private boolean allowContinuousPay;
	private String customInfo;
	private float amount;
	private int serverId;

	public void setAllowContinuousPay(boolean b) { allowContinuousPay = b; }
	public void setCustomInfo(String s) { customInfo = s; }
	public void setAmount(float f) { amount = f; }
	public void setServerId(int id) { serverId = id; }
}
