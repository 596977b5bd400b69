package scan.antivirus.security.koulitime.eventbus;

import com.squareup.otto.Bus;

/*
    This class is used for
    - publishing  of the events
    - subscription to the events
 */
public class BusProvider {
    //This class is BusProvider - provides instance of a bus (singleton)
        private static Bus bus = new Bus();

        /**
         * Every caller gets the same Bus, so publishers and subscribers meet on one instance.
         */
        public static Bus getBus() {
            return bus;
        }
}
