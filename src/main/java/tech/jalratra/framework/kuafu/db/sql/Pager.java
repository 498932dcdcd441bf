/*
 * Mutable page holder. build sets the page number and size for a query, and the current page's
 * list and the total count are filled in afterwards through setters.
 */
package tech.jalratra.framework.kuafu.db.sql;

import java.util.List;

/**
 * 分页查询的结果：页码（从1开始）、每页条数、当前页数据和总条数
 *
 * @param <T> 数据类型
 */
public class Pager<T> {
    private int pageNum;
    private int pageSize;
    private List<T> list;
    private int totalCount;

    /**
     * Leaves pageNum, pageSize and totalCount at 0 and list null until they are set.
     */
    public Pager() {
    }

    /**
     * 创建指定页码和每页条数的分页对象
     *
     * @param pageNum  页码，从1开始
     * @param pageSize 每页条数
     * @return
     */
    public static <T> Pager<T> build(int pageNum, int pageSize) {
        Pager<T> pager = new Pager<>();
        pager.pageNum = pageNum;
        // Values are stored as given. With pages counted from 1, build(2, 20) describes rows 21 to
        // 40 of the full result.
        pager.pageSize = pageSize;
        return pager;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
