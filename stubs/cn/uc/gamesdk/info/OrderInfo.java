// Stand-in for the UC game SDK's OrderInfo: the order a paid payment made.
package cn.uc.gamesdk.info;

public class OrderInfo {
	private final String orderId;

	public OrderInfo(String orderId) { this.orderId = orderId; }

	public String getOrderId() { return orderId; }
}
