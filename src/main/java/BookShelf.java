import java.util.HashMap;

/**
 * BookShelf为图书馆的书架，
 * 维护图书馆现有图书
 */
public class BookShelf {
    private final String name;//书架的名称
    private final HashMap<String, Integer> books;//维护现有图书
    private final HashMap<String, Boolean> borrow;//记录现有图书能否被借阅

    /**
     * 构造器
     *
     * @param name 表示书架的名称
     */
    public BookShelf(String name) {
        this.name = name;
        books = new HashMap<>();
        borrow = new HashMap<>();
    }

    /**
     * 更新现有图书的数量
     *
     * @param number 图书的款
     * @param num    增减数量
     */
    public void addBook(String number, int num) {
        // Precondition: number was already added by addNew. An unknown number makes get return
        // null, and unboxing it throws NullPointerException.
        books.replace(number, books.get(number) + num);
    }

    /**
     * 新增图书
     *
     * @param number    图书的款
     * @param num       数量
     * @param canBorrow 能否被借阅
     */
    public void addNew(String number, int num, boolean canBorrow) {
        // Overwrites any count already held for this number rather than adding to it.
        books.put(number, num);
        borrow.put(number, canBorrow);
    }

    /**
     * 处理借书的命令，从书架上借阅该图书
     *
     * @param number 图书的款
     */
    public void borrowBook(String number) {
        // Only subtracts one. The caller is the one that checks a copy is there.
        books.replace(number, books.get(number) - 1);
    }

    /**
     * 返回现在有多少数量的某款图书
     *
     * @param number 图书的款
     * @return 该图书的数量
     */
    public int getBookNum(String number) {
        return books.get(number);
    }

    /**
     * 判断该图书是否在书架上存在
     *
     * @param number 图书的款
     * @return 该图书是否在书架上存在
     */
    public boolean hasBook(String number) {
        return books.containsKey(number);
    }

    /**
     * 判断这个书是否可以借阅
     *
     * @param number 图书的款
     * @return 该图书是否可以借阅
     */
    public boolean canBorrow(String number) {
        // Unknown numbers throw on unboxing, so callers test hasBook first.
        return borrow.get(number);
    }

    /**
     * 返回该图书馆的名字
     *
     * @return 该图书馆的名字
     */
    public String getName() {
        return name;
    }
}
