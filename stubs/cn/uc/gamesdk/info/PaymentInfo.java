// Stand-in for the UC game SDK's PaymentInfo: what the pay screen is asked to charge (fields public for tests).
package cn.uc.gamesdk.info;

public class PaymentInfo {
	public boolean allowContinuousPay;
	public String customInfo;
	public float amount;
	public int serverId;

	public void setAllowContinuousPay(boolean b) { allowContinuousPay = b; }
	public void setCustomInfo(String s) { customInfo = s; }
	public void setAmount(float f) { amount = f; }
	public void setServerId(int id) { serverId = id; }
}
