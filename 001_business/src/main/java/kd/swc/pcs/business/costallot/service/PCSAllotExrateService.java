/*
 * Converts amounts between currencies for allocation calculations, caching rates per currency pair,
 * rate table and day. getExratedAmount returns the amount unchanged for the same currency. Otherwise
 * it gets the rate through getExrate, which checks the cache before calling ExchangeRateHelper, and a
 * failed lookup makes it return null. The two formatting helpers map a rounding code to decimal
 * places and apply a scale. clearPageCache empties the cache and starts a new one.
 */
package kd.swc.pcs.business.costallot.service;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.exchangerate.helper.ExchangeRateHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 分摊分配计算服务类汇率计算处理类
 *
 */
public class PCSAllotExrateService {
    public final Log logger = LogFactory.getLog(PCSAllotExrateService.class);
    /**
     * Keyed as exrate_<from>_<to>_<rate table>_<yyyyMMdd>.
     */
    private Map<String, ExchangeRateInfo> exrateMap = new HashMap<>();

    /**
     * 计算汇率并返回换算金额
     *
     * @param oriCurId
     * @param targetCurId
     * @param exrateDate
     * @param exrateTableId
     * @param oriAmount
     * @return
     */
    public BigDecimal getExratedAmount(Long oriCurId, Long targetCurId, Date exrateDate, Long exrateTableId, BigDecimal oriAmount) {
        // Same currency returns the input unchanged without any rate lookup.
        if (oriCurId.equals(targetCurId)) {
            return oriAmount;
        }

        @SuppressWarnings("null")
        ExchangeRateInfo exchangeRateInfo = getExrate(oriCurId, targetCurId, exrateDate, exrateTableId);
        if (exchangeRateInfo == null) {
            return null;
        }
        BigDecimal exchangeRate = exchangeRateInfo.getExchangeRate();
        Boolean quoteType = exchangeRateInfo.getQuoteType();
        BigDecimal resultAmount;
        // A true quoteType divides, rounded half-up to 10 places, so 100 with rate 4 gives
        // 25.0000000000. Otherwise the method multiplies without rescaling, so 100 with rate 4
        // gives 400.
        if (quoteType) {
            resultAmount = oriAmount.divide(exchangeRate, 10, BigDecimal.ROUND_HALF_UP);
        } else {
            resultAmount = oriAmount.multiply(exchangeRate);
        }
        return resultAmount;
    }

    /**
     * 获取汇率
     *
     * @param oriCurId
     * @param targetCurId
     * @param exrateDate
     * @param exrateTableId
     * @return
     */
    @SuppressWarnings("null")
    public ExchangeRateInfo getExrate(Long oriCurId, Long targetCurId, Date exrateDate, Long exrateTableId) {
        // Same currency yields a rate of one without touching the cache; quoteType is left unset.
        if (oriCurId.equals(targetCurId)) {
            ExchangeRateInfo exchangeRateInfo = new ExchangeRateInfo();
            exchangeRateInfo.setExchangeRate(BigDecimal.ONE);
            return exchangeRateInfo;
        }
        String exrateKey = String.format("exrate_%d_%d_%d_%s", oriCurId, targetCurId, exrateTableId, SWCDateTimeUtils.format(exrateDate, "yyyyMMdd"));
        ExchangeRateInfo exchangeRateInfo = exrateMap.get(exrateKey);
        if (exchangeRateInfo == null) {
            try {
                exchangeRateInfo = ExchangeRateHelper.getExchangeRateInfo(oriCurId, targetCurId, exrateTableId, exrateDate);
            } catch (Exception e) {
                logger.error("获取汇率失败：{}", e.getMessage());
            }
            // Failed lookups and null rates are not cached, so later calls try again.
            if (exchangeRateInfo == null || exchangeRateInfo.getExchangeRate() == null) {
                return null;
            }
            exrateMap.put(exrateKey, exchangeRateInfo);
        }
        return exchangeRateInfo;
    }

    public void clearPageCache() {
        if (exrateMap != null) {
            exrateMap.clear();
            exrateMap = new HashMap<>();
        }
    }

    /**
     * 金额小数点位数
     */
    public int exchangeDataround(String dataround) {
        // Maps a rounding code to decimal places; any unknown code gives 0.
        int round = 0;
        switch (dataround) {
            case "1010_S":
                round = 5;
                break;
            case "1030_S":
                round = 2;
                break;
            case "1020_S":
                round = 3;
                break;
            default:
        }
        return round;
    }

    /**
     * 按照指定舍入模式设置金额小数位数
     *
     * @param value
     * @param scale
     * @param round
     * @return
     */
    public BigDecimal getScaleFormatValue(BigDecimal value, int scale, int round) {
        // round is a BigDecimal rounding-mode int such as BigDecimal.ROUND_HALF_UP.
        return value.setScale(scale, round);
    }
}
