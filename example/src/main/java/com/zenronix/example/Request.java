package com.zenronix.example;

/** An argument whose fields pick the data source and the Elasticsearch client. */
public class Request {
    private final String dsType;
    private final String esType;

    public Request(String dsType, String esType) {
        this.dsType = dsType;
        this.esType = esType;
    }
}
