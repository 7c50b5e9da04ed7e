package sedi.android.taximeter.service_collections;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.taximeter.service_type.MinimalCostRent;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

/**
 * Коллекция услуг минимальной стоимости аренды
 */
public class MinimalCostRentCollection extends ServiceCollectionBase<MinimalCostRent> {

  /**
   * Создание
   * @param parameters Параметры
   */
  public MinimalCostRentCollection(QueryList<RawTariffParameter> parameters) {
    // Если значение не задано
    if (parameters == null)
      throw new NullPointerException("parameters");

    // Разбираем каждый сырой параметр
    for (RawTariffParameter dictionary : parameters.Where(new IWhere<RawTariffParameter>() {
      @Override
      public boolean Condition(RawTariffParameter dictionary) {
        // Only MinimalCostRent entries are kept. Nothing is caught here, so one entry that fails
        // to parse fails the whole collection.
        return dictionary.GetServiceType() == ServiceType.MinimalCostRent;
      }
    })) {
      // Разбираем сырой параметр
      this.add(new MinimalCostRent(dictionary));
    }
  }

  /**
   * Получение группы услуг
   * @return Группа услуг
   */
  @Override
  public GroupServiceType GetGroupService() {
    return GroupServiceType.MinimalCostRent;
  }

  /**
   * Получение единицы измерения
   * @return Единица измерения
   */
  @Override
  public ParameterMeasure GetParameterMeasure() {
    // Measured in money units, unlike the per-minute and per-hour collections.
    return ParameterMeasure.MoneyUnit;
  }

  /**
   * Получение типа отсеиваемых услуг
   * @return Тип услуг
   */
  @Override
  public Class GetServiceType() {
    return MinimalCostRent.class;
  }

  /**
   * Получение входных услуг
   * @return Услуги
   */
  @Override
  public QueryList<ICostService> GetServices() {
    // Returns a fresh list typed as ICostService. Changing it does not alter this collection's
    // contents.
    QueryList<ICostService> result = new QueryList<ICostService>();

    for (ICostService minuteWaiting : this)
      result.add(minuteWaiting);

    return result;
  }

  /**
   * Получение подходящего по времени экземпляра
   * @param date Дата и время
   * @return Экземпляр
   */
  public MinimalCostRent GetSuitableInstance(final DateTime date, final LatLong coordinate, GeoPointParameter transferGeoPoint) {
    // Selection works as in the travel collections, but matching uses only the date, coordinate
    // and transfer point. Counts are refreshed only for services that pass the geo filter, and
    // this must happen before the zero filter and the sort read them.
    QueryList<MinimalCostRent> services;

    // Если это обычный тариф
    if (transferGeoPoint == null) {
      // Получаем услуги
      services = this.Where(new IWhere<MinimalCostRent>() {
        @Override
        public boolean Condition(MinimalCostRent minuteTravel) {
          return minuteTravel.GetMutexGeoParameter().FitWithoutTransferPoint();
        }
      });
    } else {
      // Получаем услуги для транзитных точек
      services = this.Where(new IWhere<MinimalCostRent>() {
        @Override
        public boolean Condition(MinimalCostRent minuteTravel) {
          return minuteTravel.GetMutexGeoParameter().FitForTransferPoint(transferGeoPoint);
        }
      });
    }

    // Проходим по каждому экземпляру и проверяем
    for (MinimalCostRent service : services)
      // Определяем кэшированное количество совпадений
      service.UpdateCacheCountMatches(date, coordinate, transferGeoPoint);

    // Получаем отфильтрованную коллекцию
    services = services.Where(new IWhere<MinimalCostRent>() {
      @Override
      public boolean Condition(MinimalCostRent minuteTravel) {
        // Оставляем услуги, у которых есть совпадения
        return minuteTravel.GetCacheCountMatches() != 0;
      }
    });

    // Сортируем услугу по количеству совпадений
    services = services.OrderByDescending(new IOrderBy<MinimalCostRent>() {
      @Override
      public Comparable OrderBy(MinimalCostRent minuteTravel) {
        // Descending order puts the best match first. When nothing matched, FirstOrDefault sees an
        // empty list.
        return minuteTravel.GetCacheCountMatches();
      }
    });

    // Получение услуги с наибольшим числом совпадений
    return services.FirstOrDefault();
  }
}
