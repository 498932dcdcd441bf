/*
 * Maps a user to the example_user table, with an auto-increment primary key id, a required name of
 * up to 64 characters and an optional age. Plain getters and setters let the framework fill and
 * read the fields.
 */
package tech.jalratra.example;

import tech.jalratra.framework.kuafu.domain.BaseDomain;
import tech.jalratra.framework.kuafu.domain.annotation.Column;
import tech.jalratra.framework.kuafu.domain.annotation.Domain;
import tech.jalratra.framework.kuafu.domain.annotation.GenerateFrom;

/**
 * One user record, kept in the table example_user.
 */
@Domain(tableName = "example_user", comment = "example users")
public class User extends BaseDomain {
    /**
     * AUTOINCREMENT leaves the value to the database, so a new User holds no id until it is
     * inserted.
     */
    @Column(isPrimary = true, generateFrom = GenerateFrom.AUTOINCREMENT)
    private Long id;

    @Column(length = 64, notNull = true)
    private String name;

    @Column
    private Integer age;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }
}
