package co.lorrefen.study.trend1.details;

/**
 * One entry of the ticketCategory list that getTicketCategory returns.
 */
public class TicketCategoryDetail {
    private String id;
    private String categoryName;

    public String getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
