/*
 * Tests routing against databases whose SELECT DATABASE() returns MAIN, ONE or TWO. They check
 * that the dataSource bean is the routing one and that an advised call with a Long argument or a
 * dsType field switches the source. They also check that unknown or missing types leave the
 * current source in place, that each call hands the outer source back even when it throws, and
 * that a separate start with a bad driver fails.
 */
package com.zenronix.test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.zenronix.dynamic.ds.config.DynamicDataSource;
import com.zenronix.dynamic.ds.exception.DataSourceInitializationException;
import com.zenronix.test.service.DbService;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class DynamicDataSourceTest {

    @SpringBootApplication
    static class App {
    }

    @Autowired
    private DataSource dataSource;
    @Autowired
    private DbService service;

    @Test
    void dataSourceRoutesToDefaultWhenNoTypeIsSet() {
        assertThat(dataSource).isInstanceOf(DynamicDataSource.class);
        assertThat(new JdbcTemplate(dataSource).queryForObject("SELECT DATABASE()", String.class)).isEqualTo("MAIN");
    }

    @Test
    void longArgumentOrTypeFieldPicksDataSource() {
        assertThat(service.byId(1L)).isEqualTo("ONE");
        assertThat(service.byQuery(new DbService.Query("2"))).isEqualTo("TWO");
        assertThat(service.database()).isEqualTo("MAIN");
    }

    @Test
    void unknownOrMissingTypeStaysOnCurrentDataSource() {
        assertThat(service.byId(99L)).isEqualTo("MAIN");
        assertThat(service.byQuery(new DbService.Query(null))).isEqualTo("MAIN");
        // The outer call is on ONE and the inner id 99 matches no name, so all three reads stay on
        // ONE rather than falling back to MAIN.
        assertThat(service.nested(1L, 99L)).containsExactly("ONE", "ONE", "ONE");
    }

    @Test
    void nestedCallGivesOuterDataSourceBack() {
        assertThat(service.nested(1L, 2L)).containsExactly("ONE", "TWO", "ONE");
        assertThat(service.nested(1L, 1L)).containsExactly("ONE", "ONE", "ONE");
        // The inner call throws while on TWO, yet the outer call reads ONE afterwards, and the
        // next call below reads MAIN, so nothing is left on the thread.
        assertThat(service.nestedFailing(1L, 2L)).containsExactly("ONE", "ONE");
        assertThat(service.database()).isEqualTo("MAIN");
    }

    @Test
    void unbuildableDataSourceStopsStartUp() {
        assertThatThrownBy(() -> new SpringApplicationBuilder(App.class)
                .run("--slave.datasource.2.driver-class-name=no.such.Driver").close())
                .hasCauseInstanceOf(DataSourceInitializationException.class);
    }
}
