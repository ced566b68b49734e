package mobi.ixvolio.superarrow.core.model;

/**
 * The agency that brought the install, from the SDK's settings.
 */
public class CampaignInfo {
    private final String agencyId;
    private final String subAgency;

    public CampaignInfo(String agencyId, String subAgency) {
        this.agencyId = agencyId;
        this.subAgency = subAgency;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public String getSubAgency() {
        return subAgency;
    }
}
