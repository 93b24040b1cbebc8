// Stand-in for the sibling module, written from the project's calls: exchange-rate lookup in the
// rates stored in bd_exrate (rate table, from and to currency, rate, quote type true = indirect,
// effective date); the latest rate in effect on the date, or null when the table has none.
package kd.swc.hsbp.business.exchangerate.helper;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ObjectStore;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

public class ExchangeRateHelper {

    public static ExchangeRateInfo getExchangeRateInfo(Long oriCurrencyId, Long targetCurrencyId, Long exrateTableId,
        Date date) {
        QFilter filter = new QFilter("exratetable", "=", exrateTableId).and(new QFilter("oricurrency", "=", oriCurrencyId))
            .and(new QFilter("tarcurrency", "=", targetCurrencyId)).and(new QFilter("effectdate", "<=", date));
        List<DynamicObject> rates = ObjectStore.query("bd_exrate", new QFilter[] {filter}, "effectdate desc");
        if (rates.isEmpty()) {
            return null;
        }
        ExchangeRateInfo info = new ExchangeRateInfo();
        info.setExchangeRate(rates.get(0).getBigDecimal("rate"));
        info.setQuoteType(rates.get(0).getBoolean("quotetype"));
        return info;
    }
}
