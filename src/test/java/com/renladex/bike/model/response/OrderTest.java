/*
 * Parses a server reply holding one order through JSONParser. It checks the order's status and the
 * sum of its bills, and that a JSON copy equals the original until the copy's status changes.
 */
package com.renladex.bike.model.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.bratarel.loginlib.util.JSONParser;

import org.junit.Test;

/** An order as the server sends it: its status, its bills' sum, and equality across a status change. */
public class OrderTest {

    private static final String JSON = "{\"success\":true,\"statusCode\":200,\"data\":{\"count\":1,\"items\":[{"
            + "\"id\":7,\"bikeCode\":\"A1234\",\"billingCode\":\"Time30\",\"status\":\"Confirmed\","
            + "\"startedAt\":\"2026-12-01T08:00:00.000+08:00\","
            + "\"bills\":[{\"id\":1,\"actualAmount\":1.5,\"status\":\"Paid\"},{\"id\":2,\"actualAmount\":2.0,\"status\":\"UnPaid\"}]}]}}";

    @Test
    public void anOrderKeepsItsStatusAndBills() {
        GetOrderResponse response = JSONParser.fromJson(JSON, GetOrderResponse.class);
        Order.Item order = response.data.items.get(0);

        assertEquals(OrderStatus.Confirmed, order.status);
        // Traced: the bills' actualAmount values of 1.5 and 2.0 add to 3.5, so the paid bill and
        // the unpaid bill both count.
        assertEquals(3.5, order.getActualAmount(), 1e-9);

        // Serializing and parsing back makes a separate object, so the equality below comes from
        // equals and not from identity.
        Order.Item completed = JSONParser.fromJson(JSONParser.toJson(order), Order.Item.class);
        assertEquals(order, completed);
        completed.status = OrderStatus.Completed;
        // Changing only status breaks equality, so status takes part in equals.
        assertNotEquals(order, completed);
    }
}
