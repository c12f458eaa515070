// Stand-in for the app's backend: the car shop (car/) and the cars each user bought (user/*_car).
// A price buys the car for its days with gold (refused without enough, as a gift is); buying a car
// still owned adds the days; one car at a time is in use.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CarRoutes {
    private static final long DAY = 86400000L;

    /** A car on sale: its prices are {price id, days, gold}. */
    static final class Car {
        final int id;
        final String name;
        final List<int[]> prices = new ArrayList<>();

        Car(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A car a user bought, owned until until. */
    static final class UserCar {
        final int id;
        final int uid;
        final Car car;
        long until;
        boolean use;

        UserCar(int id, int uid, Car car) {
            this.id = id;
            this.uid = uid;
            this.car = car;
        }
    }

    private CarRoutes() {
    }

    static void register(BackendServer.Routes r, Store s) {
        if (s.cars.isEmpty()) {
            Car c = new Car(1, "小毛驴");
            c.prices.add(new int[]{1, 7, 100});
            c.prices.add(new int[]{2, 30, 300});
            s.cars.add(c);
            c = new Car(2, "法拉利");
            c.prices.add(new int[]{3, 30, 5000});
            s.cars.add(c);
        }

        r.user("car/get_list", c -> {
            List<Object> list = new ArrayList<>();
            for (Car car : s.cars) {
                list.add(view(car));
            }
            return Json.ok("list", list);
        });

        r.user("car/get_info", c -> {
            for (Car car : s.cars) {
                if (car.id == c.integer("id", 0)) {
                    return Json.ok("info", view(car));
                }
            }
            return Json.fail(1, "座驾不存在");
        });

        r.user("user/add_car", c -> {
            for (Car car : s.cars) {
                for (int[] price : car.prices) {
                    if (price[0] != c.integer("id", 0)) {
                        continue;
                    }
                    if (!DealingRoutes.spend(c.user, price[2])) {
                        return Json.fail(1, "金币不足");
                    }
                    UserCar own = null;
                    for (UserCar u : s.userCars) {
                        if (u.uid == c.user.uid && u.car == car) {
                            own = u;
                        }
                    }
                    if (own == null) {
                        own = new UserCar(s.newId(), c.user.uid, car);
                        s.userCars.add(own);
                    }
                    own.until = Math.max(own.until, System.currentTimeMillis()) + price[1] * DAY;
                    return UserRoutes.self(s, c.user);
                }
            }
            return Json.fail(1, "座驾不存在");
        });

        r.user("user/get_car", c -> Json.ok("list", list(s, c.user)));

        r.user("user/use_car", c -> {
            for (UserCar u : s.userCars) {
                if (u.uid == c.user.uid) {
                    u.use = c.integer("use", 0) == 1 && u.id == c.integer("id", 0) && u.until > System.currentTimeMillis();
                }
            }
            return Json.ok("list", list(s, c.user));
        });
    }

    /** The number of the user's cars not expired (UserInfo cars). */
    static int count(Store s, Store.User u) {
        int n = 0;
        for (UserCar c : s.userCars) {
            if (c.uid == u.uid && c.until > System.currentTimeMillis()) {
                n++;
            }
        }
        return n;
    }

    /** CarCenterInfo. */
    private static Map<String, Object> view(Car car) {
        List<Object> prices = new ArrayList<>();
        for (int[] p : car.prices) {
            prices.add(Json.obj("id", p[0], "limit", p[1] + "天", "gold", p[2], "display_gold", p[2] + "金币",
                    "discount", ""));
        }
        return Json.obj("id", car.id, "ico", "", "name", car.name, "pricelist", prices, "sell", true, "tip", "");
    }

    /** UserCarInfo rows of the user's cars. */
    private static List<Object> list(Store s, Store.User user) {
        List<Object> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (UserCar u : s.userCars) {
            if (u.uid == user.uid) {
                boolean expired = u.until <= now;
                out.add(Json.obj("id", u.id, "car_id", u.car.id, "car", view(u.car), "car_expire", expired,
                        "car_use", u.use && !expired, "car_off", expired ? "" : (u.until - now + DAY - 1) / DAY + "天"));
            }
        }
        return out;
    }
}
