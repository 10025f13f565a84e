/* Stand-in for the UC game SDK: the order of a paid purchase. */
package cn.uc.gamesdk.info;

public class OrderInfo {
    public final String orderId;

    public OrderInfo(String orderId) {
        this.orderId = orderId;
    }
}
