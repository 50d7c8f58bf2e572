package com.zenronix.test.service;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class DbService {
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    @Lazy
    private DbService self;

    public String byId(Long id) {
        return database();
    }

    public String byQuery(Query query) {
        return database();
    }

    /** The database before, during and after a nested call for {@code inner}. */
    public List<String> nested(Long outer, Long inner) {
        return Arrays.asList(database(), self.byId(inner), database());
    }

    /** The database before and after a nested call for {@code inner} that throws. */
    public List<String> nestedFailing(Long outer, Long inner) {
        String before = database();
        try {
            self.failing(inner);
        } catch (IllegalStateException e) {
            // the outer call goes on
        }
        return Arrays.asList(before, database());
    }

    public void failing(Long id) {
        throw new IllegalStateException("failed on " + database());
    }

    public String database() {
        return jdbcTemplate.queryForObject("SELECT DATABASE()", String.class);
    }

    public static class Query {
        private final String dsType;

        public Query(String dsType) {
            this.dsType = dsType;
        }
    }
}
