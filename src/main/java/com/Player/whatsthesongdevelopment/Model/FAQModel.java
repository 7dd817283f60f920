package com.Player.whatsthesongdevelopment.Model;

/**
 * One question (header) and its answer (content) on the FAQ screen.
 */
public class FAQModel {

    private String faq_header;
    private String faq_content;

    public String getFaq_header() {
        return faq_header;
    }

    public void setFaq_header(String faq_header) {
        this.faq_header = faq_header;
    }

    public String getFaq_content() {
        return faq_content;
    }
}
