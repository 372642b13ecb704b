/*
 * Keeps one library's reservations in arrival order and hands copies to them on arranging days.
 * order holds every pending reservation, books records who reserved each number so duplicates are
 * refused, orderB marks students with an on-site reservation, and students caps how many
 * reservations each student makes on one date. A reservation for a number the shelf lacks is also
 * passed to purchasing. When inform lends a copy, the loan is registered with the desk or the
 * machine. cancelOrder and cancelC remove reservations once a student obtains a book elsewhere.
 * The three setters must be called before any of these methods runs.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * OrLibrarian为图书馆的预约馆员，它完成以下操作:
 * 记录同学的预约，在整理图书时将预约的图书借给同学。
 * 若为现场图书，则交由借还馆员记录借阅信息；
 * 若为自助服务机图书，则交由自助服务机记录借阅信息。
 */
public class OrLibrarian {
    private final BookShelf bookShelf;                              //被管理的图书馆
    private final ArrayList<Message> order;                         //记录所有预约的图书
    private final HashSet<String> orderB;                           //记录所有已预约现场图书的同学
    private final HashMap<String, HashSet<String>> books;            //记录每款书的预约同学，防止同一同学重复预约同一款书
    private SsMachine ssMachine;                                    //需要互相引用的部门，必须通过接口设置
    private BrLibrarian brLibrarian;                                //需要互相引用的部门，必须通过接口设置
    private PurDepartment purDepartment;                            //负责维护采购清单
    /**
     * Together with students, counts reservations per student for one date; a different date
     * resets the counts.
     */
    private String date;                                            //最近一次预约的日期
    private HashMap<String, Integer> students;                      //负责判断同一日期里学生预约的本数

    /**
     * OrLibrarian构造函数
     *
     * @param bookShelf 预约的图书馆
     */
    public OrLibrarian(BookShelf bookShelf) {
        //初始化相关的成员变量
        this.bookShelf = bookShelf;
        this.order = new ArrayList<>();
        this.orderB = new HashSet<>();
        this.books = new HashMap<>();
        this.date = null;
        this.students = new HashMap<>();
    }

    /**
     * 设置采购馆员
     *
     * @param purDepartment 采购馆员
     */
    public void setPurDepartment(PurDepartment purDepartment) {
        this.purDepartment = purDepartment;
    }

    /**
     * 设置自助服务机
     *
     * @param ssMachine 自助服务机
     */
    public void setSsMachine(SsMachine ssMachine) {
        this.ssMachine = ssMachine;
    }

    /**
     * 设置借还馆员
     *
     * @param brLibrarian 借还馆员
     */
    public void setBrLibrarian(BrLibrarian brLibrarian) {
        this.brLibrarian = brLibrarian;
    }

    /**
     * 当同学借阅到现场图书时，需要提前把预约的表单取消，修改订单
     *
     * @param student 同学的学号
     */
    public void cancelOrder(String student) {
        //只有预约过现场图书的同学需要取消
        if (orderB.contains(student)) {
            //清除该同学对现场图书的预约
            orderB.remove(student);
            // Purchasing is notified with no specific number before the reservation list is
            // scanned.
            purDepartment.subNew(student, null, false);
            //在订单中删除它
            Iterator<Message> iterator = order.iterator();
            while (iterator.hasNext()) {
                Message message = iterator.next();
                //如果订单是编号B，就开始进行删除
                String number = message.getNumber();
                // Every B reservation of the student is removed, not just the first. The books
                // index is kept in step, and an emptied set drops its key.
                if (number.charAt(0) == 'B' && message.getStudent().equals(student)) {
                    iterator.remove();
                    books.get(number).remove(student);
                    if (books.get(number).isEmpty())
                        books.remove(number);
                }
            }
        }
    }

    /**
     * 同学借阅到自助服务机的图书时，取消对应的订单
     *
     * @param student 同学的学号
     * @param number  图书的编号
     */
    public void cancelC(String student, String number) {
        // Purchasing is notified on every call. The C test is applied to the argument, so for a
        // non-C number the scan removes nothing.
        purDepartment.subNew(student, number, true);
        //在订单中删除它
        Iterator<Message> iterator = order.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            //如果订单是编号C，就开始进行删除
            if (number.charAt(0) == 'C' && message.getStudent().equals(student) && message.getNumber().equals(number)) {
                iterator.remove();
                books.get(number).remove(student);
                if (books.get(number).isEmpty())
                    books.remove(number);
            }
        }
    }

    /**
     * 当同学进行预约操作时，根据规则记录预约
     *
     * @param date    当前的时间
     * @param student 发起预约的同学
     * @param number  同学预约图书的编号
     */
    public void orderBook(String date, String student, String number) {
        //同一同学已预约该书就不再重复预约
        if (books.containsKey(number) && books.get(number).contains(student))
            return;
        // The count is raised before the cap is checked, so rejected attempts also increase it.
        // Example: a fourth attempt on the same date makes the count 4 and is neither recorded nor
        // printed.
        if (this.date != null) {
            if (this.date.equals(date)) {
                if (students.containsKey(student))
                    students.replace(student, students.get(student) + 1);
                else
                    students.put(student, 1);
            } else {
                // A different date starts a fresh map with this student at 1.
                this.date = date;
                students = new HashMap<>();
                students.put(student, 1);
            }
        } else {
            this.date = date;
            students.put(student, 1);
        }
        //同一日期里每位同学最多预约3本
        if (students.get(student) <= 3) {
            //生成订单，用于后续取消
            order.add(new Message(date, student, number));
            // A B number marks an on-site book, and orderB lets cancelOrder skip students without
            // one. After the number is indexed, a number the shelf does not list is handed to
            // purchasing with its own Message.
            if (number.charAt(0) == 'B')
                orderB.add(student);
            //保存图书预约的学生
            if (!books.containsKey(number)) {
                HashSet<String> students = new HashSet<>();
                students.add(student);
                books.put(number, students);
            } else
                books.get(number).add(student);
            //如果有图书馆不拥有的书，就需要采购
            if (!bookShelf.hasBook(number))
                purDepartment.addNew(number, new Message(date, student, number));
            //打印预约记录
            System.out.println(date + ' ' + student + " ordered " + bookShelf.getName() + "-" + number +
                    " from ordering librarian");
            System.out.println(date + ' ' + "ordering librarian recorded " + student +
                    "'s order of " + bookShelf.getName() + "-" + number);
        }
    }

    /**
     * 通知对应的订单能否取书
     *
     * @param date  当前的时间
     * @param books 能否取书的表
     */
    public void inform(String date, HashMap<String, Integer> books) {
        //按预约的先后顺序分配图书
        for (int i = 0; i < order.size(); i++) {
            // Reservations are served in the order they were made. books here is the arranging
            // tally: it drops by one per copy handed out, and a key reaching 0 is removed so later
            // reservations and the shelf no longer get it.
            Message message = order.get(i);
            String number = message.getNumber();
            if (books.containsKey(number)) {
                // Example: with tally {B-1:2} and three B-1 reservations, the first two take
                // copies, the key is removed, and the third keeps waiting.
                books.replace(number, books.get(number) - 1);
                if (books.get(number).equals(0))
                    books.remove(number);
                //删除已满足的预约
                order.remove(i);
                this.books.get(number).remove(message.getStudent());
                if (this.books.get(number).isEmpty())
                    this.books.remove(number);
                // Steps back so the element shifted into position i is examined next.
                i--;
                //打印借阅信息
                System.out.println(date + ' ' + "ordering librarian lent " + bookShelf.getName() +
                        '-' + number + " to " + message.getStudent());
                System.out.println(date + ' ' + message.getStudent() + " borrowed " + bookShelf.getName() +
                        '-' + number + " from ordering librarian");
                System.out.println("(State) " + date + ' ' + number + " transfers from Stay to Borrowed");
                // addMessage cancels this student's other on-site reservations, which can remove
                // entries anywhere in order, so the scan restarts from the beginning.
                if (number.charAt(0) == 'B') {
                    brLibrarian.addMessage(date, message.getStudent(), number, bookShelf.getName());
                    //借还馆员会取消该同学其余的现场图书预约，需从头重新遍历
                    i = -1;
                } else
                    ssMachine.addMessage(date, message.getStudent(), number, bookShelf.getName(), false);
            }
        }
    }
}
