/*
 * Reads each library's name and initial books from standard input and builds one set of staff
 * objects around a shared shelf per library. It then passes each command line to InputHandler and
 * flushes the last batch with end(true).
 */
import java.util.HashMap;
import java.util.Scanner;

/**
 * MainClass类作为主类来调用相关的类的方法
 */
public class MainClass {
    public static void main(String[] args){
        //处理输入
        Scanner input=new Scanner(System.in);
        //维护所有的图书馆
        HashMap<String, LibSystem> systems=new HashMap<>();
        int n=Integer.parseInt(input.nextLine());//输入图书馆的数量
        for(int i=0;i<n;i++) {
            // A header line holds a library name and the number of book lines that follow. Each
            // book line holds a number, a count and Y when the book is borrowable.
            String[] buff = input.nextLine().split(" ");
            BookShelf bookShelf = new BookShelf(buff[0]);
            int num=Integer.parseInt(buff[1]);
            while(num-->0) {
                buff = input.nextLine().split(" ");
                bookShelf.addNew(buff[0], Integer.parseInt(buff[1]), buff[2].equals("Y"));
            }
            // OrLibrarian is created first because the desk and machine constructors take it, and
            // it receives those objects and purchasing through setters.
            OrLibrarian orLibrarian=new OrLibrarian(bookShelf);
            BrLibrarian brLibrarian=new BrLibrarian(bookShelf,orLibrarian);
            SsMachine ssMachine=new SsMachine(bookShelf,brLibrarian,orLibrarian);
            PurDepartment purDepartment=new PurDepartment(bookShelf,ssMachine,brLibrarian);
            orLibrarian.setBrLibrarian(brLibrarian);
            orLibrarian.setSsMachine(ssMachine);
            orLibrarian.setPurDepartment(purDepartment);
            ArLibrarian arLibrarian=new ArLibrarian(bookShelf,ssMachine,brLibrarian,purDepartment,orLibrarian);
            // The loop index i becomes the library id, so ids follow the order of the header
            // lines.
            LibSystem libSystem=new LibSystem(i,bookShelf,ssMachine,brLibrarian,orLibrarian,purDepartment,arLibrarian);
            systems.put(bookShelf.getName(),libSystem);
        }
        //需要维护去其他的图书馆进行借阅
        InputHandler inputHandler=new InputHandler(systems);
        //读取借还书操作
        n=Integer.parseInt(input.nextLine());
        // The opening arranging line is printed here because arDay only reports days after the
        // previous date.
        System.out.println("[2023-01-01] arranging librarian arranged all the books");
        while(n-->0) {
            String[] buff=input.nextLine().split(" ");
            inputHandler.handleInput(buff);
        }
        // With true, pending shipments are printed without the next-day arrivals and loans.
        inputHandler.end(true);
    }
}
