/* Stand-in for the UC game SDK (sign-in and billing service): the answer to an SDK call. */
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
    void callback(int code, T data);
}
