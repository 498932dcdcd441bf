/*
 * Creates and lists User records through BaseService: add inserts a user built from a name and age
 * and returns it, and list returns every user ordered by id ascending.
 */
package tech.jalratra.example;

import java.util.List;

import tech.jalratra.framework.kuafu.service.BaseService;

/**
 * Records of User.
 */
public class UserService extends BaseService<User> {
    public User add(String name, Integer age) {
        User user = new User();
        user.setName(name);
        user.setAge(age);
        insertOne(user);
        return user;
    }

    public List<User> list() {
        return getList(newSql().order("id", "asc"));
    }
}
