// Stand-in for the sibling module, written from the project's calls: the page cache of a view with
// typed values. Values are kept as text in the view's page cache: a string as it is, a number
// or boolean as its text, a date as its milliseconds, anything else as JSON; get converts back.
package kd.swc.hsbp.common.cache;

import java.util.Date;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class SWCPageCache {

    private final IPageCache pageCache;

    public SWCPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    public <T> T get(String key, Class<T> type) {
        String text = pageCache.get(key);
        if (text == null) {
            return null;
        }
        if (type == String.class || type == CharSequence.class) {
            return type.cast(text);
        }
        if (type == Date.class && text.matches("-?\\d+")) {
            return type.cast(new Date(Long.parseLong(text)));
        }
        return JSON.parseObject(text, type);
    }

    public void put(String key, Object value) {
        if (value == null) {
            pageCache.remove(key);
        } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            pageCache.put(key, value.toString());
        } else if (value instanceof Date) {
            pageCache.put(key, String.valueOf(((Date) value).getTime()));
        } else {
            pageCache.put(key, JSON.toJSONString(value));
        }
    }

    public void remove(String key) {
        pageCache.remove(key);
    }

    /** Values are written through at once; nothing is left to save. */
    public void saveChanges() {
    }
}
