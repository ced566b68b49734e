/*
 * Holds settings parsed from the server: game and event URLs, a transfer rate kept as text,
 * password-recovery and phone-change texts, a support phone number, a virtual-home flag, and lists
 * of SMS payment options and ad items. Each field is set and read through plain accessors, with no
 * validation.
 */
package mobi.ixvolio.superarrow.core.model;

import java.util.ArrayList;
import java.util.List;

public class ServerConfig {
    private String gameUrl;
    private String eventUrl;
    private String transferRate;
    private String forgetPassText;
    private String changePhoneText;
    private String supportPhone;
    /**
     * Stays false unless setShowVirtualHome is called.
     */
    private boolean showVirtualHome = false;
    /**
     * The lists start out empty rather than null, so callers can iterate them before any setter
     * runs. A setter can still replace one with null.
     */
    private List<PSS> smsPayment = new ArrayList<>();
    private List<IAPItem> iapItems = new ArrayList<>();
    private List<AdItem> adItems = new ArrayList<>();

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public String getTransferRate() {
        return transferRate;
    }

    public void setTransferRate(String transferRate) {
        this.transferRate = transferRate;
    }

    public String getForgetPassText() {
        return forgetPassText;
    }

    public void setForgetPassText(String forgetPassText) {
        this.forgetPassText = forgetPassText;
    }

    public String getChangePhoneText() {
        return changePhoneText;
    }

    public void setChangePhoneText(String changePhoneText) {
        this.changePhoneText = changePhoneText;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public void setSupportPhone(String supportPhone) {
        this.supportPhone = supportPhone;
    }

    public List<PSS> getSmsPayment() {
        return smsPayment;
    }

    /**
     * Replaces the list reference instead of copying its contents.
     */
    public void setSmsPayment(List<PSS> smsPayment) {
        this.smsPayment = smsPayment;
    }

    public boolean isShowVirtualHome() {
        return showVirtualHome;
    }

    public void setShowVirtualHome(boolean showVirtualHome) {
        this.showVirtualHome = showVirtualHome;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public List<AdItem> getAdItems() {
        return adItems;
    }

    /**
     * Replaces the ad list outright; the caller's list becomes this object's list.
     */
    public void setAdItems(List<AdItem> adItems) {
        this.adItems = adItems;
    }
}
