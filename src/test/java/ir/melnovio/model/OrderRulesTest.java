/*
 * Checks Order2's rules without Android: discounts on the price, pay type and state codes read
 * from server JSON, and how timeline steps rank against the order's current state. Orders are
 * built by Gson from small JSON snippets, so each case sets only the fields it tests and leaves
 * the rest at their defaults.
 */
package ir.melnovio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** The order rules that the price, the payment and the trip's timeline rest on. */
public class OrderRulesTest {

    private static Order2 order(String json) {
        return new Gson().fromJson(json, Order2.class);
    }

    /**
     * Builds a bare order that has only a price and a discount parsed from JSON, and returns its
     * discounted price.
     */
    private static int discounted(int price, String discount) {
        Order2 order = new Order2();
        order.setPrice(price);
        order.setDiscountData(new Gson().fromJson(discount, Discount.class));
        return order.getDiscountedPrice();
    }

    @Test
    public void fixedDiscountComesBeforeThePercentAndNeverBelowZero() {
        // Worked cases: 20000 minus a fixed 5000 gives 15000, with the 10 percent not applied on
        // top; 15 percent off 20000 leaves 17000; 30000 off is clamped to 0; an empty discount
        // leaves 20000.
        assertEquals(15000, discounted(20000, "{\"DiscountPrice\":5000,\"percent\":10}"));
        assertEquals(17000, discounted(20000, "{\"percent\":15}"));
        assertEquals(0, discounted(20000, "{\"DiscountPrice\":30000}"));
        assertEquals(20000, discounted(20000, "{}"));
    }

    @Test
    public void payTypeAndStatesFollowTheServersCodes() {
        assertTrue(order("{\"PayType\":\"اعتباری\"}").isCreditPayment());
        // A PayType of "0" maps to code 2.
        assertEquals(2, order("{\"PayType\":\"0\"}").getPayTypeCode());
        assertTrue(order("{\"OrderState\":10}").isInTransit());
        assertFalse(order("{\"OrderState\":4}").isInTransit());
        assertTrue(order("{\"OrderState\":9}").isCanceled());
        assertEquals(2, order("{\"ExpressType\":\"مسافر\"}").getExpressTypeCode());
    }

    @Test
    public void timelineStepsArePassedCurrentOrAhead() {
        // CurrentOrderState 4: the package is on its way to the first destination
        Order2 onTheWay = order("{\"CurrentOrderState\":4}");
        // For current state 4, step 0 ranks 2 (passed), step 1 ranks 1 (current) and step 2 ranks
        // 0 (ahead).
        assertEquals(2, TimelineStep.compareStatusRank(0, onTheWay));
        assertEquals(1, TimelineStep.compareStatusRank(1, onTheWay));
        assertEquals(0, TimelineStep.compareStatusRank(2, onTheWay));
        // before a courier takes it, the order stands at the source
        assertEquals(1, TimelineStep.compareStatusRank(0, order("{\"CurrentOrderState\":1}")));
    }
}
