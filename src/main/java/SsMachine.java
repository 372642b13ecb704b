/*
 * Runs one school's self-service desk: it lends C-type books from bookShelf, passes B-type
 * requests to brLibrarian, and keeps per-student loan records in borrows. Loans of books owned by
 * another school also get an entry in outSide naming that school, so returnBook can report where
 * the copy belongs. Undamaged local returns and C copies refused as duplicates are counted in
 * storage, which getStorage hands out by reference. addMessage records loans made elsewhere and
 * can cancel a matching order through orLibrarian.
 */
import java.util.HashMap;

public class SsMachine {
    private final BookShelf bookShelf;
    private final BrLibrarian brLibrarian;
    private final OrLibrarian orLibrarian;
    /**
     * Student to book number to the Message of that loan; a student's entry is removed once empty.
     */
    private final HashMap<String,HashMap<String,Message>> borrows;
    /**
     * Student to book number to owning school name, filled only for books whose school differs
     * from the shelf's name.
     */
    private final HashMap<String,HashMap<String,String>> outSide;
    private final HashMap<String,Integer> storage;

    public SsMachine(BookShelf bookShelf, BrLibrarian brLibrarian, OrLibrarian orLibrarian) {
        this.bookShelf = bookShelf;
        this.brLibrarian = brLibrarian;
        this.orLibrarian = orLibrarian;
        this.borrows = new HashMap<>();
        this.outSide = new HashMap<>();
        this.storage = new HashMap<>();
    }

    public HashMap<String, Integer> getStorage() {
        return storage;
    }

    /**
     * Returns false only when the shelf has no copy, so the caller can fall back to ordering;
     * every listed type with a copy, even A, returns true.
     */
    public boolean borrowBook(String date,String student,String number) {
        System.out.println(date + " " + student + " queried " +
            number + " from self-service machine");
        System.out.println(date + " self-service machine provided information of " + number);
        if (bookShelf.hasBook(number) && bookShelf.getBookNum(number) > 0) {
            switch (number.charAt(0)) {
                case 'A': break;//浏览图书馆内自助机的书籍信息
                case 'B': brLibrarian.borrowBook(date, student, number);break;
                case 'C':
                    // The copy leaves the shelf before the duplicate check, so a refused copy is
                    // not put back on the shelf but counted in storage by refuse.
                    bookShelf.borrowBook(number);
                    Message message = new Message(date, student, number);
                    if (borrows.containsKey(student) && borrows.get(student).containsKey(number)) {
                        refuse(date, student, number);//订购了重复的类型C书，被拒绝，且没有借书记录
                    } else {
                        if (borrows.containsKey(student)) {
                            borrows.get(student).put(number, message);
                        } else {
                            HashMap<String,Message> books = new HashMap<>();
                            books.put(number, message);
                            borrows.put(student, books);
                        }
                        System.out.println(date + " self-service machine lent "
                            + bookShelf.getName() + "-" + number + " to " + student);
                        System.out.println(date + " " + student + " borrowed "
                            + bookShelf.getName() + "-" + number + " from self-service machine");
                        System.out.println("(State) " + date + " "
                            + number + " transfers from Shelf to Borrowed");
                    }
                    break;
                default: System.out.println("wrong book type");break;
            }
            return true;
        } else {
            return false;//通知订购图书
        }
    }

    /**
     * A C order is allowed when the student holds no loan of that number; a B order only when
     * brLibrarian.hasBook(student) is false; any other type is never allowed.
     */
    public boolean canOrder(String student,String number) {
        if ((number.charAt(0) == 'C' && (!borrows.containsKey(student)
            || !borrows.get(student).containsKey(number)))) {
            return true;
        }
        return number.charAt(0) == 'B' && !brLibrarian.hasBook(student);
    }

    /**
     * Expects the student to have an entry in borrows; the outSide entry is removed too, if
     * present.
     */
    public void removeMessage(String student,String number) {
        borrows.get(student).remove(number);
        if (borrows.get(student).isEmpty()) {
            borrows.remove(student);
        }
        if (outSide.containsKey(student)) {
            outSide.get(student).remove(number);
            if (outSide.get(student).isEmpty()) {
                outSide.remove(student);
            }
        }
    }

    public void addMessage(String date, String student, String number,
                           String school, boolean isOutside) {//school是需要借出的书所在的学院的名字
        Message message = new Message(date, student, number);
        if (borrows.containsKey(student)) {
            borrows.get(student).put(number, message);
        } else {
            HashMap<String,Message> books = new HashMap<>();
            books.put(number, message);
            borrows.put(student, books);
        }
        if (!bookShelf.getName().equals(school)) {
            if (outSide.containsKey(student)) {
                outSide.get(student).put(number, school);
            } else {
                HashMap<String,String> book = new HashMap<>();
                book.put(number, school);
                outSide.put(student, book);
            }
        }
        if (isOutside) {
            this.orLibrarian.cancelC(student, number);
        }
    }

    //返回值是还回的书所属的学院
    public String returnBook(String date, String student, String number, boolean smeared) {
        // The owning school is read before removeMessage, because that call deletes the outSide
        // entry this lookup depends on.
        String school = (outSide.containsKey(student) && outSide.get(student).containsKey(number))
            ? outSide.get(student).get(number) : bookShelf.getName();
        removeMessage(student,number);
        // Smeared copies go to brLibrarian with the owning school; they are not counted in storage
        // and the return lines are not printed here.
        if (smeared) {
            brLibrarian.dealSmeared(date, student, number, true, school);
        } else {
            if (bookShelf.getName().equals(school)) {
                // Only copies owned by this shelf's school are counted in storage; copies from
                // other schools are not counted.
                if (storage.containsKey(number)) {
                    storage.replace(number, storage.get(number) + 1);
                } else {
                    storage.put(number, 1);
                }
            } else if (outSide.containsKey(student)) {
                outSide.get(student).remove(number);
                if (outSide.get(student).isEmpty()) {
                    outSide.remove(student);
                }
            }
            System.out.println(date + " " + student + " returned "
                + school + "-" + number + " to self-service machine");
            System.out.println(date + " self-service machine collected "
                + school + "-" + number + " from " + student);
            System.out.println("(State) " + date + " " + number + " transfers from Borrowed to Stay");
        }
        return school;
    }

    /**
     * Called after the copy has left the shelf, so the refused copy is counted in storage instead.
     */
    public void refuse(String date, String student, String number) {
        if (storage.containsKey(number)) {
            storage.replace(number, storage.get(number) + 1);
        } else {
            storage.put(number, 1);
        }
        System.out.println(date + " self-service machine refused lending " +
            bookShelf.getName() + "-" + number + " to " + student);
        System.out.println("(State) " + date + " " + number + " transfers from Shelf to Stay");
    }
}
