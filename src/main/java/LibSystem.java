/**
 * LibSystem集合整个图书馆有关图书的方面，将所有人员和任务的所属汇总起来
 */
public class LibSystem {
    /**
     * The index InputHandler uses for its sequence map; MainClass assigns it from 0 to n-1 in
     * input order.
     */
    private final int id;                    //图书馆的id
    /**
     * MainClass passes this same BookShelf to every staff object of the library, so a change made
     * through any of them is visible to all.
     */
    private final BookShelf bookShelf;       //整理馆员维护的图书馆书架
    private final SsMachine ssMachine;       //图书馆自助服务机
    private final BrLibrarian brLibrarian;   //图书馆借还馆员
    private final OrLibrarian orLibrarian;   //图书馆预约馆员
    private final PurDepartment purDepartment;//图书馆采购馆员
    private final ArLibrarian arLibrarian;   //图书馆整理馆员

    /**
     * LibSystem构造器
     *
     * @param id            图书馆的id
     * @param bookShelf     图书馆的书架
     * @param ssMachine     图书馆自助服务机
     * @param brLibrarian   图书馆借还馆员
     * @param orLibrarian   图书馆预约馆员
     * @param purDepartment 图书馆采购馆员
     * @param arLibrarian   图书馆整理馆员
     */
    public LibSystem(int id, BookShelf bookShelf, SsMachine ssMachine, BrLibrarian brLibrarian, OrLibrarian orLibrarian,
                     PurDepartment purDepartment, ArLibrarian arLibrarian) {
        this.id = id;
        this.bookShelf = bookShelf;
        this.ssMachine = ssMachine;
        this.brLibrarian = brLibrarian;
        this.orLibrarian = orLibrarian;
        this.purDepartment = purDepartment;
        this.arLibrarian = arLibrarian;
    }

    /**
     * These getters return the held objects themselves, not copies. Callers such as InputHandler
     * therefore act on the live state of this library.
     */
    public int getId() {
        return id;
    }

    public BookShelf getBookShelf() {
        return bookShelf;
    }

    public SsMachine getSsMachine() {
        return ssMachine;
    }

    public BrLibrarian getBrLibrarian() {
        return brLibrarian;
    }

    public OrLibrarian getOrLibrarian() {
        return orLibrarian;
    }

    public PurDepartment getPurDepartment() {
        return purDepartment;
    }

    public ArLibrarian getArLibrarian() {
        return arLibrarian;
    }
}
