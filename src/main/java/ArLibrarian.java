/*
 * Sums the copies held in four holding maps into one count per book number and empties each map
 * while reading it. The maps come from the self-service machine's storage, the desk's storage, the
 * desk's logistics and the purchasing department's returns. The ordering librarian then takes
 * copies for pending reservations, and whatever is left is added back onto the shelf. Those maps
 * are the other staff objects' own fields, so draining them here resets their queues for the next
 * cycle.
 */
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * ArLibrarian为图书馆的整理馆员，维护书架与统计库存，定期将各处暂存的图书整理后放回到书架中
 */
public class ArLibrarian {
    private final BookShelf bookShelf;        //整理馆员维护的图书馆书架
    private final SsMachine ssMachine;        //图书馆自助服务机
    private final BrLibrarian brLibrarian;    //图书馆借还馆员
    private final PurDepartment purDepartment;//图书馆采购馆员
    private final OrLibrarian orLibrarian;    //图书馆预约馆员

    /**
     * 整理馆员构造器
     *
     * @param bookShelf     整理馆员维护的书架
     * @param ssMachine     图书馆自助服务机
     * @param brLibrarian   图书馆借还馆员
     * @param purDepartment 图书馆采购馆员
     * @param orLibrarian   图书馆预约馆员
     */
    public ArLibrarian(BookShelf bookShelf, SsMachine ssMachine, BrLibrarian brLibrarian, PurDepartment purDepartment,
                       OrLibrarian orLibrarian) {
        this.bookShelf = bookShelf;
        this.ssMachine = ssMachine;
        this.brLibrarian = brLibrarian;
        this.purDepartment = purDepartment;
        this.orLibrarian = orLibrarian;
    }

    /**
     * 在整理日对图书馆的图书进行整理
     *
     * @param date 当前时间
     */
    public void arrangeBook(String date) {
        // A new map is built for each call; keys are book numbers and values are the summed counts
        // from all sources.
        HashMap<String, Integer> books = new HashMap<>();
        makeStatistics(books, ssMachine.getStorage());//统计自助服务机暂存的书
        makeStatistics(books, brLibrarian.getStorage());//统计借还处暂存的书
        makeStatistics(books, brLibrarian.getLogistics());//统计后勤处进行处理的书
        makeStatistics(books, purDepartment.getReturnBooks());//统计采购部处的书
        // inform runs before restocking, so copies handed to reservations are taken out of the map
        // and never reach the shelf. BookShelf.addBook adds to the stored count, so each remaining
        // number must already be a shelf key.
        orLibrarian.inform(date, books);//预约馆员判断是否有图书能够使用
        //最后将剩余的就作为新的库存
        for (String number : books.keySet())
            bookShelf.addBook(number, books.get(number));
    }

    /**
     * 对不同工作人员所拥有的图书和数量进行统计
     *
     * @param books   保存进行整理的图书款和数量
     * @param storage 图书存储的单位对象
     */
    public void makeStatistics(HashMap<String, Integer> books, HashMap<String, Integer> storage) {
        // An explicit iterator lets each entry be removed during the walk, which leaves storage
        // empty. Example: books {B-1:1} merged with storage {B-1:2, C-2:1} gives {B-1:3, C-2:1}.
        Iterator<Map.Entry<String, Integer>> iterator = storage.entrySet().iterator();
        //对每个存储的单位进行统计，汇总到待整理的图书中
        //重复的款的思想在于：同一款书只要存入到书架就没有区别了
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            if (books.containsKey(entry.getKey()))
                //已有该款就累加数量
                books.replace(entry.getKey(), books.get(entry.getKey()) + entry.getValue());
            else
                books.put(entry.getKey(), entry.getValue());
            iterator.remove();//处理完之后就将该图书存储单位清空
        }
    }

}
