package com.zenronix.example.db;

import com.zenronix.example.Request;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class DbService {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** The first Long argument picks the data source. */
    public String databaseById(Long id) {
        return jdbcTemplate.queryForObject("SELECT DATABASE()", String.class);
    }

    /** The dsType field of the argument picks the data source. */
    public String databaseByType(Request request) {
        return jdbcTemplate.queryForObject("SELECT DATABASE()", String.class);
    }
}
