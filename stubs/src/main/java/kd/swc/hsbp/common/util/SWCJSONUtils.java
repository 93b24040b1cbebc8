// Stand-in for the sibling module, written from the project's calls: an object as JSON text.
package kd.swc.hsbp.common.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

public class SWCJSONUtils {

    public static String toString(Object value) throws IOException {
        try {
            return JSON.toJSONString(value);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
