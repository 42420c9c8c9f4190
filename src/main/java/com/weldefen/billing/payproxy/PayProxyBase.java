/*
 * Implements the billing proxy on top of the web API, sending the current user's access token and
 * uid from UserService and turning JSON replies into packages, orders, invoices and pay results.
 * It keeps three listener lists, a cached package list, a lazily fetched UserInfo and a local
 * balance. The balance field is overwritten on every package fetch that misses the cache and on
 * every transfer or charge that gets a reply; getBalance and getBalanceFromLocal only read it.
 * Order cancellation runs on its own thread, while the other server calls block the caller.
 */
package com.weldefen.billing.payproxy;

import android.content.Context;

import com.weldefen.billing.GoldPackage;
import com.weldefen.billing.InvoiceItem;
import com.weldefen.billing.PayResult;
import com.weldefen.user.UserEvent;
import com.weldefen.user.UserService;
import com.weldefen.utils.WeldeFenContext;
import com.weldefen.utils.JSONUtils;
import com.weldefen.utils.Period;
import com.weldefen.web.ServiceException;
import com.platform.base.BuyInfo;
import com.platform.base.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayProxyBase implements PayProxy {
    /**
     * Keys of the error fields read from transfer and charge replies.
     */
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_MSG = "errorMessage";

    /**
     * The status values are kept as strings; the catch blocks parse RETURN_STATUS_ERROR to the int
     * -1 when a call fails.
     */
    public static final String RETURN_STATUS = "returnStatus";
    public static final String RETURN_STATUS_OK = "0";
    public static final String RETURN_STATUS_ERROR = "-1";

    protected final int PAY_REQUEST_CODE = 0;
    protected final int LOGIN_REQUEST_CODE = 1;
    protected final int REGIST_REQUEST_CODE = 2;
    protected final int CHARGE_REQUEST_CODE = 3;
    protected final int LOGIN_CHARGE_REQUEST_CODE = 8;

    /**
     * Reached only through getPack and setPack; methods that take a pack parameter use their
     * argument, not this field.
     */
    private GoldPackage pack;
    /**
     * Null until the first getGoldPackage call finishes, and null again after
     * resetCachedGoldPackage; both getGoldPackage overloads share this one cache.
     */
    private List<GoldPackage> cachedGoldPackage;
    private UserInfo userInfo;
    /**
     * The getters hand out these lists as they are, so a caller that changes a returned list
     * changes what this proxy holds.
     */
    protected List<PayEvent> payEventList = new ArrayList<PayEvent>();
    protected List<UserEvent> userEventList = new ArrayList<UserEvent>();
    protected List<GoldBalanceEvent> goldBalanceEventList = new ArrayList<GoldBalanceEvent>();

    protected Context context;
    /**
     * Last balance seen in a server reply; it stays 0.0 until a package fetch, a transfer or a
     * charge reply sets it.
     */
    protected double balance;

    public PayProxyBase(Context context) {
        this.context = context;
    }

    @Override
    public List<PayEvent> getPayListener() {
        return payEventList;
    }

    @Override
    public List<UserEvent> getUserListener() {
        return userEventList;
    }

    public UserInfo getUserInfo() {
        // If UserService returns null, the field stays null and the next call asks again; the
        // first non-null value is kept from then on.
        if (userInfo == null) {
            userInfo = UserService.instance().getUserInfo();
        }
        return userInfo;
    }

    public void clearPayListener() {
        payEventList.clear();
    }

    public void registerPayListener(PayEvent listener) {
        // contains uses equals, so registering the same listener twice keeps one entry; the same
        // check guards the other two register methods.
        if (!payEventList.contains(listener)) {
            payEventList.add(listener);
        }
    }

    public void unRegisterPayListener(PayEvent listener) {
        // Removes the first equal entry and does nothing if the listener is absent.
        payEventList.remove(listener);
    }

    public void registerUserListener(UserEvent listener) {
        if (!userEventList.contains(listener)) {
            userEventList.add(listener);
        }
    }

    public void unRegisterUserListener(UserEvent listener) {
        userEventList.remove(listener);
    }

    public void registerGoldBalanceListener(GoldBalanceEvent listener) {
        if (!goldBalanceEventList.contains(listener)) {
            goldBalanceEventList.add(listener);
        }
    }

    public void unRegisterGoldBalanceListener(GoldBalanceEvent listener) {
        goldBalanceEventList.remove(listener);
    }

    public List<GoldBalanceEvent> getGoldBalanceListener() {
        return goldBalanceEventList;
    }

    public GoldPackage getPack() {
        return pack;
    }

    public void setPack(GoldPackage pack) {
        this.pack = pack;
    }

    @Override
    public double getBalance() throws ServiceException {
        return balance;
    }

    @Override
    public BuyInfo requestOrder(GoldPackage pack) throws ServiceException {
        // Asks the server for a new order for this package, sending the current token, the uid and
        // the configured provider's code; a ServiceException from the call reaches the caller.
        JSONObject json = WeldeFenContext.instance().getWebApi().reqeustOrder(UserService.instance().getAccessToken(),
                UserService.instance().getUid(), pack.getId(), WeldeFenContext.instance().getPaymentProvider().getCode());
        // The server's order number becomes the BuyInfo serial and its orderInfo is copied
        // unchanged; price, id, name and description come from the package, not from the reply.
        String orderNO = JSONUtils.getString(json, "orderNO");

        BuyInfo buyInfo = new BuyInfo();
        buyInfo.setSerial(orderNO);
        buyInfo.setOrderInfo(JSONUtils.getString(json, "orderInfo"));
        buyInfo.setProductPrice(pack.getCost());
        buyInfo.setProductId(pack.getId());
        buyInfo.setProductName(pack.getName());
        buyInfo.setPayDescription(pack.getDesc());

        return buyInfo;
    }

    @Override
    public void cancelOrder(final String orderNo) {
        // Runs the request on a new thread so the caller returns at once; a failure is only
        // printed and no listener hears of it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WeldeFenContext.instance().getWebApi().cancelOrder(UserService.instance().getAccessToken(), UserService.instance().getUid(), orderNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public List<GoldPackage> getGoldPackage() throws ServiceException {
        List<GoldPackage> ret;
        // A cache hit returns the same list instance and leaves balance untouched; only a miss
        // refreshes balance.
        if (cachedGoldPackage != null) {
            ret = cachedGoldPackage;
        } else {
            JSONObject jsonObject = WeldeFenContext.instance().getWebApi()
                    .getPackage(UserService.instance().getAccessToken(), UserService.instance().getUid());
            balance = JSONUtils.getDouble(jsonObject, "balance");

            JSONArray ja = JSONUtils.getArray(jsonObject, "packages");
            ret = new ArrayList<GoldPackage>();
            // Where JSONUtils.getString gives null, a null slot is added so positions match the
            // server array; for example, [a, null, b] yields three elements with null at index 1.
            for (int i = 0, size = ja.length(); i < size; i++) {
                String str = JSONUtils.getString(ja, i);
                if (str == null) {
                    ret.add(null);
                } else {
                    JSONObject jso = JSONUtils.build(str);
                    GoldPackage pack = new GoldPackage(jso);
                    ret.add(pack);
                }
            }
            // If anything above throws, this line is skipped and the cache stays null, so the next
            // call retries.
            cachedGoldPackage = ret;
        }
        return ret;
    }

    /**
     * Same as getGoldPackage() but with a caller-supplied token, and with the screen name sent
     * where the other overload sends the uid. The cache ignores these arguments, so once either
     * overload fills it, both return that list for any account.
     */
    public List<GoldPackage> getGoldPackage(String screenName, String accessToken) throws ServiceException {
        List<GoldPackage> ret;
        if (cachedGoldPackage != null) {
            ret = cachedGoldPackage;
        } else {
            JSONObject jsonObject = WeldeFenContext.instance().getWebApi().getPackage(accessToken, screenName);
            balance = JSONUtils.getDouble(jsonObject, "balance");

            JSONArray ja = JSONUtils.getArray(jsonObject, "packages");
            ret = new ArrayList<GoldPackage>();
            for (int i = 0, size = ja.length(); i < size; i++) {
                String str = JSONUtils.getString(ja, i);
                if (str == null) {
                    ret.add(null);
                } else {
                    JSONObject jso = JSONUtils.build(str);
                    GoldPackage pack = new GoldPackage(jso);
                    ret.add(pack);
                }
            }
            cachedGoldPackage = ret;
        }
        return ret;
    }

    /**
     * The next getGoldPackage call asks the server again.
     */
    public void resetCachedGoldPackage() {
        // Only the list is dropped; balance keeps its last value until the next fetch.
        cachedGoldPackage = null;
    }

    @Override
    public List<InvoiceItem> getInvoiceList(Period period) throws ServiceException {
        JSONObject jsonObject = WeldeFenContext.instance().getWebApi()
                .getInvoiceList(UserService.instance().getAccessToken(), UserService.instance().getUid(), period);
        // Unlike packages, null entries are skipped here, and the result is never cached, so each
        // call asks the server.
        JSONArray ja = JSONUtils.getArray(jsonObject, "list");
        List<InvoiceItem> list = new ArrayList<InvoiceItem>();
        for (int i = 0, size = ja.length(); i < size; i++) {
            String str = JSONUtils.getString(ja, i);
            if (str != null) {
                JSONObject jso = JSONUtils.build(str);
                InvoiceItem item = new InvoiceItem(jso);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Returns the same value as getBalance; neither method touches the network.
     */
    public double getBalanceFromLocal() {
        return balance;
    }

    @Override
    public PayResult transfer(GoldPackage pack) {
        // Failure is reported inside the result, not thrown; only ServiceException is caught, and
        // any other exception reaches the caller.
        PayResult result = new PayResult();
        try {
            JSONObject json = WeldeFenContext.instance().getWebApi().transfer(UserService.instance().getAccessToken(),
                    UserService.instance().getUid(), pack.getId());

            int returnStatus = JSONUtils.getInt(json, RETURN_STATUS);
            int errorCode = JSONUtils.getInt(json, ERROR_CODE);
            String errorMsg = JSONUtils.getString(json, ERROR_MSG);

            // The local balance is overwritten from any reply that arrives, whatever status the
            // reply carries.
            balance = JSONUtils.getDouble(json, "balance");

            result.setBalance(balance);
            result.setErrorCode(errorCode);
            result.setErrorMessage(errorMsg);
            result.setReturnStatus(returnStatus);
        } catch (ServiceException e) {
            // A failed call sets status -1 together with the exception's value and message; the
            // local balance and the result's balance are not set.
            result.setReturnStatus(Integer.parseInt(RETURN_STATUS_ERROR));
            result.setErrorCode(e.getValue());
            result.setErrorMessage(e.getMessage());
        }
        return result;
    }

    @Override
    public PayResult chargeFromGame(GoldPackage pack, String orderInfo, String signature) {
        // Works like transfer but also sends the game's order info and signature with the package;
        // the status, error and balance handling is the same, including status -1 on
        // ServiceException.
        PayResult result = new PayResult();
        try {
            JSONObject json = WeldeFenContext.instance().getWebApi().chargeFromGame(pack, orderInfo, signature,
                    UserService.instance().getAccessToken(), UserService.instance().getUid());

            int returnStatus = JSONUtils.getInt(json, RETURN_STATUS);
            int errorCode = JSONUtils.getInt(json, ERROR_CODE);
            String errorMsg = JSONUtils.getString(json, ERROR_MSG);

            balance = JSONUtils.getDouble(json, "balance");

            result.setBalance(balance);
            result.setErrorCode(errorCode);
            result.setErrorMessage(errorMsg);
            result.setReturnStatus(returnStatus);
        } catch (ServiceException e) {
            result.setReturnStatus(Integer.parseInt(RETURN_STATUS_ERROR));
            result.setErrorCode(e.getValue());
            result.setErrorMessage(e.getMessage());
        }

        return result;
    }
}
