/* Stand-in for the UC game SDK: what the game asks the player to pay. */
package cn.uc.gamesdk.info;

public class PaymentInfo {
    String customInfo;
    String roleName;
    float amount;
    String notifyUrl;
    String transactionNumCP;

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setTransactionNumCP(String transactionNumCP) {
        this.transactionNumCP = transactionNumCP;
    }

    @Override
    public String toString() {
        return "amount=" + amount + " transactionNumCP=" + transactionNumCP + " roleName=" + roleName
                + " customInfo=" + customInfo + " notifyUrl=" + notifyUrl;
    }
}
