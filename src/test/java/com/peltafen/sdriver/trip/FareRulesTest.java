package com.peltafen.sdriver.trip;

import static org.junit.Assert.assertEquals;

import com.peltafen.sdriver.DriverSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.TripBooking;
import unnamed.DriverState;
import unnamed.FareCalculator;

/**
 * The fare table the main screen loads from the synced Quotation table (the stand-in's table for vehicle type 4:
 * 12 000 for the first km, 15 000 per km to 30 km; long way from 30 km at 9 000, from 60 km at 8 000 per km;
 * waiting 3/120/2; 30 km/h at 500 per minute; way back at 70 %).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class FareRulesTest {

    @Test
    public void theSyncedTableGivesEachFareRule() throws Exception {
        try (DriverSession session = new DriverSession()) {
            FareCalculator fare = session.login().fareCalculator;
            // Opening fare, nothing for no distance.
            assertEquals(0, fare.fareForDistanceClamped(0));
            assertEquals(12000, fare.fareForDistanceClamped(800));
            // Per-km steps: 12 000 + 1.5 km x 15 000, rounded up to the next 1 000.
            assertEquals(34500, fare.calculateFare(2500));
            assertEquals(35000, fare.calculateRoundedFare(2500));
            // Long way: the fare at 30 km, then the long-way steps beyond it (30 km x 9 000 + 10 km x 8 000).
            assertEquals(30000, fare.baseDistance);
            assertEquals(12000 + 29 * 15000 + 30 * 9000 + 10 * 8000, fare.calculateFare(70000));
            // Waiting fee: (s - 3) / 120 whole intervals of 1 000, one more when the rest passes 2 s.
            assertEquals(0, fare.waitFee(122));
            assertEquals(3000, fare.waitFee(365));
            assertEquals(4000, fare.waitFee(366));
            // Slow traffic: 5 km in 15 min at 30 km/h leaves 5 min over, 2 500 rounded up; a quick trip adds nothing.
            assertEquals(3000, fare.quotaMoney(5000, 15 * 60000L, 0));
            assertEquals(0, fare.quotaMoney(5000, 5 * 60000L, 0));
            // Way back at (100 - 30) % of the way out.
            assertEquals(100000 + 70000, fare.discountedFare(100000, 20000));
            // Surcharges: a percentage of the fare or a fixed amount.
            DriverState trip = new DriverState();
            trip.feeMode = TripBooking.FeeMode.PERCENT;
            trip.feeValue = 10;
            assertEquals(20000f, trip.computeSurcharge(200000), 0f);
            trip.feeMode = TripBooking.FeeMode.MONEY;
            assertEquals(10f, trip.computeSurcharge(200000), 0f);
        }
    }
}
