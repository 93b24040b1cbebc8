// Stand-in for the sibling module, written from the project's calls: numbers made of a prefix, the
// date and a counter of the process.
package kd.swc.hsbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class SWCNumberGenerater {

    private static final SWCNumberGenerater INSTANCE = new SWCNumberGenerater();

    private final AtomicLong counter = new AtomicLong();

    public static SWCNumberGenerater getInstance() {
        return INSTANCE;
    }

    public String generaterNextNumber(Date date, String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(date) + String.format("%06d", counter.incrementAndGet());
    }
}
