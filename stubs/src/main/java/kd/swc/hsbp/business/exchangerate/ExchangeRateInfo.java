// Stand-in for the sibling module, written from the project's calls: an exchange rate and its quote
// type (true = indirect quote).
package kd.swc.hsbp.business.exchangerate;

import java.math.BigDecimal;

public class ExchangeRateInfo {

    private BigDecimal exchangeRate;
    private Boolean quoteType;

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public Boolean getQuoteType() {
        return quoteType;
    }

    public void setQuoteType(Boolean quoteType) {
        this.quoteType = quoteType;
    }
}
