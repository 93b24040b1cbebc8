// Stand-in for the sibling module, written from the project's calls: exchange-rate lookup; the
// stand-in has no rates yet, so it finds none.
package kd.swc.hsbp.business.exchangerate.helper;

import java.util.Date;

import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

public class ExchangeRateHelper {

    public static ExchangeRateInfo getExchangeRateInfo(Long oriCurrencyId, Long targetCurrencyId, Long exrateTableId,
        Date date) {
        return null;
    }
}
