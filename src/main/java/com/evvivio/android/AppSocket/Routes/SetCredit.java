/*
 * Reports in-app purchases to the server one at a time and refreshes the user's financial data
 * after each reply. The constructor loops over the purchases and calls execute for each one, which
 * wraps the purchase's original JSON in a 'set' request on the 'Credit' route. Each reply posts a
 * SetCreditEvent on the default EventBus and then calls getFinancial, which requests credit
 * details through GetFinancial only while the socket is connected.
 */
package com.evvivio.android.AppSocket.Routes;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.util.Purchase;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class SetCredit {
    public SetCredit(List<Purchase> purchases) {
        // If one purchase's JSON fails to parse, the exception is logged and that purchase is
        // skipped while the rest are still sent; with three purchases, three requests go out and
        // up to three refreshes follow.
        for (Purchase p : purchases) {
            try {
                execute(p);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void execute(final Purchase purchase) throws JSONException {
        RouteMessage routeMessage = new RouteMessage("Credit", new HJSONObject(purchase.getOriginalJson()), RouteMessage.RouteType.set);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject message) {
                EventBus.getDefault().post(new SetCreditEvent(status, purchase));
                getFinancial();
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    private void getFinancial() {
        // When not connected no refresh is requested, and this class does not try again later.
        if (AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect) {
            //getCredit packages
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("credit");
            jsonArray.put("bazaar_credit_packages");
            jsonArray.put("bazaar_RSA");
            new GetFinancial(jsonArray);
        }
    }

    public interface Listener extends RouteMessage.RouteMessageListener {
        void onSetProfile(AppSocket.Status status);
    }

    public class SetCreditEvent {
        public AppSocket.Status status;
        public Purchase purchase;

        public SetCreditEvent(AppSocket.Status status, Purchase purchase) {
            this.status = status;
            this.purchase = purchase;
        }

    }
}
