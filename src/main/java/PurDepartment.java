/*
 * Tracks book purchase requests and transfers between schools for one library's shelf. addNew
 * queues an order message and counts it per book number in buyNew, and subNew withdraws a
 * student's orders. buy then works through the queue, adding each number to the shelf once,
 * recording a copy count in returnBooks and clearing buyNew. transport and receive print transfer
 * logs; transport also takes a copy off the local shelf, and receive counts copies in returnBooks,
 * but only when the school matches the shelf's name.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PurDepartment {
    private final BookShelf bookShelf;
    private final SsMachine ssMachine;
    private final BrLibrarian brLibrarian;
    /**
     * Number of queued orders per book number; it is replaced by a fresh map at the end of buy.
     */
    private HashMap<String,Integer> buyNew;
    private final HashMap<String,Integer> returnBooks;
    /**
     * Order messages in arrival order; buy takes numbers from the head of this list.
     */
    private final ArrayList<Message> orders;

    public PurDepartment(BookShelf bookShelf, SsMachine ssMachine, BrLibrarian brLibrarian) {
        this.bookShelf = bookShelf;
        this.ssMachine = ssMachine;
        this.brLibrarian = brLibrarian;
        this.returnBooks = new HashMap<>();
        this.buyNew = new HashMap<>();
        this.orders = new ArrayList<>();
    }

    public void addNew(String number, Message message) {
        if (buyNew.containsKey(number)) {
            buyNew.replace(number, buyNew.get(number) + 1);
        } else {
            buyNew.put(number, 1);
        }
        orders.add(message);
    }

    /**
     * With isC false, every B order by the student is removed whatever the number; with isC true,
     * only the C order matching both student and number is removed.
     */
    public void subNew(String student, String number, boolean isC) {
        Iterator<Message> iterator = orders.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            if ((!isC && message.getNumber().charAt(0) == 'B' && message.getStudent().equals(student))
                || (isC && message.getNumber().charAt(0) == 'C' && message.getStudent().equals(student)
                    && message.getNumber().equals(number))) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // scanning the list.
                iterator.remove();
                buyNew.replace(message.getNumber(), buyNew.get(message.getNumber()) - 1);
                // A count that drops to zero is deleted, so containsKey in addNew starts the
                // number again at 1.
                if (buyNew.get(message.getNumber()).equals(0)) {
                    buyNew.remove(message.getNumber());
                }
            }
        }
    }

    public void transport(String date, String number, String school) {
        if (bookShelf.getName().equals(school)) {
            bookShelf.borrowBook(number);
        }
        System.out.println(date + " " + school + "-" + number + " got transported "
            + "by purchasing department in " + bookShelf.getName());
        System.out.println("(State) " + date + " " + number + " transfers from Shelf to Way");
    }

    public void receive(String date, String number, String school) {
        if (bookShelf.getName().equals(school)) {
            if (returnBooks.containsKey(number)) {
                returnBooks.replace(number, returnBooks.get(number) + 1);
            } else {
                returnBooks.put(number, 1);
            }
        }
        System.out.println(date + " " + school + "-" + number + " got received "
            + "by purchasing department in " + bookShelf.getName());
        System.out.println("(State) " + date + " " + number + " transfers from Way to Outside");
    }

    public void borrowBook(String date, String student, String number, String school) {//保存的school是school的完整名字
        if (number.charAt(0) == 'B') {
            this.brLibrarian.addMessage(date, student, number, school);
        } else {
            // Non-B loans are recorded as outside loans, so addMessage also cancels the student's
            // C order through orLibrarian.
            this.ssMachine.addMessage(date, student, number, school, true);
        }
        System.out.println(date + " purchasing department lent " + school + "-" + number + " to " + student);
        System.out.println(date + " " + student +
            " borrowed " + school + "-" + number + " from purchasing department");
        System.out.println("(State) " + date + " " + number + " transfers from Outside to Outside");
    }

    public void buy(String date) {
        // Each pass purges every order for the head number, so the loop ends once each distinct
        // number has been bought once.
        while (!orders.isEmpty()) {
            String number = orders.get(0).getNumber();
            System.out.println(date + " " + bookShelf.getName() + "-" + number
                + " got purchased by purchasing department in " + bookShelf.getName());
            bookShelf.addNew(number,0,true);
            // At least three copies are recorded: two orders give max(3,2)=3, and five orders give
            // 5.
            returnBooks.put(number,Math.max(3,buyNew.get(number)));
            for (int i = 0; i < orders.size(); i++) {
                if (orders.get(i).getNumber().equals(number)) {
                    orders.remove(i);
                    // Stepping back after a removal keeps the element that shifted into index i
                    // from being skipped.
                    i--;
                }
            }
        }
        this.buyNew = new HashMap<>();
    }

    public HashMap<String, Integer> getReturnBooks() {
        return returnBooks;
    }
}
