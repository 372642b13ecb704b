/*
 * Handles desk borrowing, returns, losses and damage for one library's shelf, printing each event
 * as log lines. borrows is keyed by student, so it holds at most one record per student, and a
 * student who already has one is refused; the refused copy goes into storage. outSide remembers
 * which other library a student's book belongs to, so the return can be routed back. Undamaged
 * returns of this library's own books go to storage and damaged ones to logistics. Both maps are
 * exposed and drained by the arranging librarian. A successful lend or a registered pickup asks
 * the ordering librarian to cancel the student's on-site reservations.
 */
import java.util.HashMap;

/**
 * BrLibrarian为图书馆的借还馆员，它完成以下操作:
 * 管理同学的借阅信息，接受同学的还书，并将图书暂存等待整理
 */
public class BrLibrarian {
    private final BookShelf bookShelf;                  //借还馆员有对于书架进行操作的能力
    private final OrLibrarian orLibrarian;              //借还馆员借出图书后通知预约馆员取消预约
    private final HashMap<String, Message> borrows;     //借还馆员会维护图书馆借阅信息
    /**
     * Keyed by student, with the owning library's name as value. An entry exists only while that
     * student holds a book from another library.
     */
    private final HashMap<String, String> outSide;      //用于保存外部借阅信息
    private final HashMap<String, Integer> storage;     //借还处暂存的书
    private final HashMap<String, Integer> logistics;   //后勤处维修的书

    /**
     * BrLibrarian构造器
     *
     * @param bookShelf   借还馆员管理的书架
     * @param orLibrarian 图书馆的预约馆员
     */
    public BrLibrarian(BookShelf bookShelf, OrLibrarian orLibrarian) {
        this.bookShelf = bookShelf;
        this.orLibrarian = orLibrarian;
        this.borrows = new HashMap<>();
        this.outSide = new HashMap<>();
        this.storage = new HashMap<>();
        this.logistics = new HashMap<>();
    }

    /**
     * Returns the live field rather than a copy, so a caller that empties it also empties this
     * desk's storage.
     */
    public HashMap<String, Integer> getStorage() {
        return storage;
    }

    public HashMap<String, Integer> getLogistics() {
        return logistics;
    }

    /**
     * 借阅图书的操作
     *
     * @param date    当前时间
     * @param student 发起借书的同学
     * @param number  表示所借图书的编号
     */
    public void borrowBook(String date, String student, String number) {
        // The copy leaves the shelf before eligibility is checked. A refused copy is not put back
        // on the shelf; it is counted in storage until the next arranging day.
        bookShelf.borrowBook(number);
        Message message = new Message(date, student, number);
        //如果同学已经借阅图书，就谢绝其借阅
        if (borrows.containsKey(student)) {
            // Example: with storage {B-1:1}, a refused B-1 makes it {B-1:2}.
            if (storage.containsKey(number))
                storage.replace(number, storage.get(number) + 1);
            else
                //将被拒借的书放入暂存处
                storage.put(number, 1);
            System.out.println(date + ' ' + "borrowing and returning librarian refused lending " +
                    bookShelf.getName() + "-" + number + " to " + student);
            System.out.println("(State) " + date + ' ' + number + " transfers from Shelf to Stay");
        } else {
            // Only this branch records the loan and cancels the student's pending on-site
            // reservations.
            borrows.put(student, message);
            //借阅成功，打印命令
            System.out.println(date + ' ' + "borrowing and returning librarian lent " +
                    bookShelf.getName() + "-" + number + " to " + student);
            System.out.println(date + ' ' + student + " borrowed " + bookShelf.getName() +
                    "-" + number + " from borrowing and returning librarian");
            System.out.println("(State) " + date + ' ' + number + " transfers from Shelf to Borrowed");
            orLibrarian.cancelOrder(student);
        }
    }

    /**
     * 当图书丢失，使得同学受到惩罚时，图书馆做出的应对
     *
     * @param date    当前时间
     * @param student 丢失图书的同学
     * @param number  丢失图书的编号
     * @param isB     该图书是否为现场借阅
     */
    public void lostBook(String date, String student, String number, boolean isB) {
        //现场借阅的图书需要清除借阅记录
        if (isB) {
            // Only when isB is true are the loan records dropped; otherwise nothing is cleared
            // here and only the fine is logged.
            borrows.remove(student);
            outSide.remove(student);
        }
        //打印相关信息
        System.out.println(date + ' ' + student + " got punished " +
                "by borrowing and returning librarian");
        System.out.println(date + ' ' + "borrowing and returning librarian received " +
                student + "'s fine");
    }

    /**
     * 归还图书的操作
     *
     * @param date    当前时间
     * @param student 发起还书的同学
     * @param number  表示所还图书的编号
     * @param smeared 图书是否被污染
     * @return 图书所属的图书馆
     */
    public String returnBook(String date, String student, String number, boolean smeared) {
        //检查图书是否是外部图书，根据图书的归属来处理
        String school = outSide.containsKey(student) ? outSide.get(student) : bookShelf.getName();
        // The loan record is removed before the smeared check, so the student can borrow again
        // whether or not the book was damaged.
        borrows.remove(student);
        //如果是外部图书，还书后（无论是否污损）就不再保存
        outSide.remove(student);
        // A smeared return bypasses storage and the normal log lines; dealSmeared prints its own
        // lines, with isC false because the desk received the book.
        if (smeared)
            //处理被污染的情况
            dealSmeared(date, student, number, false, school);
        else {
            // A book owned by another library is not stored here. The caller compares the returned
            // name with its own library and schedules transport instead.
            if (bookShelf.getName().equals(school)) {
                //如果是本馆图书，就放入暂存处等待整理
                if (storage.containsKey(number))
                    storage.replace(number, storage.get(number) + 1);
                else
                    storage.put(number, 1);
            }
            //打印相关的信息
            System.out.println(date + ' ' + student + " returned " + school +
                    "-" + number + " to " + "borrowing and returning librarian");
            System.out.println(date + ' ' + "borrowing and returning librarian collected " +
                    school + "-" + number + " from " + student);
            System.out.println("(State) " + date + ' ' + number + " transfers from Borrowed to Stay");
        }
        // Returns the recorded external library if there was one, otherwise this shelf's name.
        return school;
    }

    /**
     * 处理被污染的操作
     *
     * @param date    当前时间
     * @param student 发起还书的同学
     * @param number  表示所还图书的编号
     * @param isC     被污染的图书来自自助服务机
     * @param school  被污染的图书的归属
     */
    public void dealSmeared(String date, String student, String number, boolean isC, String school) {
        //同学受到惩罚后，将图书送往后勤处理
        System.out.println(date + ' ' + student + " got punished " +
                "by borrowing and returning librarian");
        System.out.println(date + ' ' + "borrowing and returning librarian received " +
                student + "'s fine");
        //如果是本馆图书，就记录在后勤处
        if (bookShelf.getName().equals(school)) {
            if (logistics.containsKey(number))
                logistics.replace(number, logistics.get(number) + 1);
            else
                logistics.put(number, 1);
        }
        //打印维修的信息
        System.out.println(date + ' ' + student + " returned " + school +
                "-" + number + " to " + (isC ? "self-service machine" : "borrowing and returning librarian"));
        // isC only changes which receiver is named in the two log lines.
        System.out.println(date + ' ' + (isC ? "self-service machine" : "borrowing and returning librarian")
                + " collected " + school + "-" + number + " from " + student);
        System.out.println("(State) " + date + ' ' + number + " transfers from Borrowed to Stay");
        System.out.println(date + ' ' + school + "-" + number + " got repaired by logistics division " +
                "in " + bookShelf.getName());
        System.out.println("(State) " + date + ' ' + number + " transfers from Stay to Repaired");
    }

    /**
     * 供其他部门和自助服务机查询该同学是否借有现场图书
     *
     * @param student 同学的学号
     * @return 该同学是否有书
     */
    public boolean hasBook(String student) {
        // True while any record exists for the student, whether it was lent at the desk or
        // registered through addMessage.
        return borrows.containsKey(student);
    }

    /**
     * 处理其他部门借书的情况
     *
     * @param date    当前时间
     * @param student 该学生的学号
     * @param number  该书的编号
     * @param school  该书所属图书馆
     */
    public void addMessage(String date, String student, String number, String school) {
        // Registers a loan made outside the desk, as inform does for on-site books. A foreign
        // library name also gets an outSide entry, so the later return is routed to that library.
        Message message = new Message(date, student, number);
        //将这个消息维护在借阅的消息中
        borrows.put(student, message);
        //记录外部图书的借阅信息
        if (!bookShelf.getName().equals(school))
            outSide.put(student, school);
        // cancelOrder acts only if the student holds an on-site reservation.
        orLibrarian.cancelOrder(student);//一旦取书了，就在预约中删除
    }

}
